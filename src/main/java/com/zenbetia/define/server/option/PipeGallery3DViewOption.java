/*
 * Empty serializable option; StandInServer.pipeGallery3DView does not read it.
 */
package com.zenbetia.define.server.option;

import java.io.Serializable;

public class PipeGallery3DViewOption implements Serializable {
}
