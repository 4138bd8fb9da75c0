/*
 * Empty serializable type; StandInServer.getDbMetadata returns a new one.
 */
package com.zenbetia.define.common;

import java.io.Serializable;

public class DbMetaSet implements Serializable {
}
