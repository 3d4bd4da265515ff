/*
 * Maps the IrLightSwitch element, whose mode child Simple XML requires.
 */
package com.welvera.camera.models;

import org.simpleframework.xml.Element;

class IrLightSwitch
{
    @Element(name = "mode")
    private String mode;
}
