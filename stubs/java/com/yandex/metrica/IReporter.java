/* Stand-in for the AppMetrica SDK's IReporter, which no registry serves. */
package com.yandex.metrica;

public interface IReporter {

    void pauseSession();

    void resumeSession();
}
