/*
 * Callback type that declares nothing beyond what BaseCallback provides.
 */
package callbacks;

import base.BaseCallback;

public interface AdCallback extends BaseCallback { }
