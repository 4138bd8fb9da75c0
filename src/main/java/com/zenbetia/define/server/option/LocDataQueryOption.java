/*
 * Empty serializable option; StandInServer.locDataQuery does not read it.
 */
package com.zenbetia.define.server.option;

import java.io.Serializable;

public class LocDataQueryOption implements Serializable {
}
