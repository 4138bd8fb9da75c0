/*
 * Empty option passed to identify, as the example and tests do.
 */
package com.zenbetia.define.server.option;

import java.io.Serializable;

public class IdentifyOption implements Serializable {
}
