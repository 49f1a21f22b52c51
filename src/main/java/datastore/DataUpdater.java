package datastore;

import androidx.datastore.core.CorruptionException;

import kotlin.coroutines.Continuation;

/**
 * 数据更新接口
 */
public interface DataUpdater {

    <T> Object update(CorruptionException exception, Continuation<? super T> continuation);
}
