package datastore;

import kotlinx.coroutines.flow.Flow;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * 数据存储接口
 */
public interface DataStore {
    /**
     *  返回存储的数据
     */
    Flow getData();

    /**
     * 根据给定的函数更新存储的数据
     */
    public <T> Object updateData(Function2<? super T, ? super Continuation<? super T>, ?> transform, Continuation<? super T> continuation);
}
