package datastore;

import androidx.datastore.core.CorruptionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * 序列化接口
 */
public interface Serializer {

    /**
     * 默认值
     */
    Object getDefaultValue();


    /**
     *  从{@link InputStream}反序列化数据
     */
    <T> Object readFrom(InputStream input, Continuation<? super T> continuation) throws CorruptionException;

    /**
     *  序列化数据，然保存到{@link OutputStream}
     */
    <T> Object writeTo(T t, OutputStream output, Continuation<? super Unit> continuation)
            throws IOException;
}
