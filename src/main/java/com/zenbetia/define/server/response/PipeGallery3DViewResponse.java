/*
 * Empty serializable response; StandInServer.pipeGallery3DView returns a new one.
 */
package com.zenbetia.define.server.response;

import java.io.Serializable;

public class PipeGallery3DViewResponse implements Serializable {
}
