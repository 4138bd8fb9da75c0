/*
 * Empty serializable response; StandInServer.accident returns a new one.
 */
package com.zenbetia.define.server.response;

import java.io.Serializable;

public class AccidentResponse implements Serializable {
}
