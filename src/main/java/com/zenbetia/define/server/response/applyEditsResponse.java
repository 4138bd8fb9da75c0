/*
 * Empty serializable response; StandInServer.applyEditsOfLayer returns a new one.
 */
package com.zenbetia.define.server.response;

import java.io.Serializable;

public class applyEditsResponse implements Serializable {
}
