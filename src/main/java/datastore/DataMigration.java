/*
 * Declares a data migration as Kotlin suspend functions seen from Java, each taking a Continuation
 * and returning Object.
 */
package datastore;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 *  数据迁移接口
 */
public interface DataMigration {

    Object cleanUp(Continuation<? super Unit> continuation);

    <T> Object migrate(T currentData, Continuation<? super T> continuation);

    <T> Object shouldMigrate(T currentData, Continuation<? super Boolean> continuation);
}
