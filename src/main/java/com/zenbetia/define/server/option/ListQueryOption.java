/*
 * Empty option selecting the StandInServer.query overload that returns FindResponse.
 */
package com.zenbetia.define.server.option;

import java.io.Serializable;

public class ListQueryOption implements Serializable {
}
