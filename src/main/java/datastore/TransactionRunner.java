package datastore;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 *  事务执行接口
 */
public interface TransactionRunner {
    <T> Object runTransaction(
            Function2<?, ? super Continuation<? super T>, ?> block,
            Continuation<? super T> continuation);
}
