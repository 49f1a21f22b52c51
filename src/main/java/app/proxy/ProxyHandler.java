/*
 * Forwards every invocation on a dynamic proxy to ProxyDispatch.dispatch, passing along the class,
 * handler map, two lazy values and interface list captured at construction, plus the proxy, method
 * and arguments. The handler keeps no other state and adds no logic of its own, so the proxy's
 * behaviour is decided in that dispatch method.
 */
package app.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;

class ProxyHandler implements InvocationHandler {

  private final Class targetClass;
  private final Map handlers;
  private final Lazy firstLazy;
  private final Lazy secondLazy;
  private final List interfaces;

  public ProxyHandler(Class targetClass,
                      Map handlers,
                      Lazy firstLazy,
                      Lazy secondLazy,
                      List interfaces) {
    this.targetClass = targetClass;
    this.handlers = handlers;
    this.firstLazy = firstLazy;
    this.secondLazy = secondLazy;
    this.interfaces = interfaces;
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) {
    return ProxyDispatch.dispatch(
            targetClass,
            handlers,
            firstLazy,
            secondLazy,
            interfaces,
            proxy,
            method,
            args
    );
  }
}
