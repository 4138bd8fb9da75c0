/*
 * Empty serializable option; StandInServer.find does not read it.
 */
package com.zenbetia.define.server.option;

import java.io.Serializable;

public class FindOption implements Serializable {
}
