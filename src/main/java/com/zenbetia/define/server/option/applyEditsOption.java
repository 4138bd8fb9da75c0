/*
 * Empty serializable option; StandInServer.applyEditsOfLayer does not read it.
 */
package com.zenbetia.define.server.option;

import java.io.Serializable;

public class applyEditsOption implements Serializable {
}
