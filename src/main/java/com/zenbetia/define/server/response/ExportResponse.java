/*
 * Empty response that both export and exportData return new.
 */
package com.zenbetia.define.server.response;

import java.io.Serializable;

public class ExportResponse implements Serializable {
}
