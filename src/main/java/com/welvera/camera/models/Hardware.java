/*
 * Maps a HardwareService XML document through Simple XML, where strict = false lets unknown
 * elements be skipped.
 */
package com.welvera.camera.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "HardwareService", strict = false)
public class Hardware
{
    /**
     * Attributes are required by default in Simple XML, so a document without version fails to
     * parse.
     */
    @Attribute(name = "version")
    private String version;
    /**
     * This is a boxed Boolean, so an absent optional element leaves null rather than false, and
     * callers must check for null.
     */
    @Element(name = "enableRotate", required = false)
    private Boolean isRotationEnabled;
    @Element(name = "enablePrivateMask", required = false)
    private Boolean isPrivateMaskEnabled;
    @Element(name = "IrLightSwitch", required = false)
    private IrLightSwitch irLightSwitch;


    public Boolean getPrivateMaskEnabled()
    {
        return isPrivateMaskEnabled;
    }

    public void setPrivateMaskEnabled(Boolean privateMaskEnabled)
    {
        isPrivateMaskEnabled = privateMaskEnabled;
    }

    public Boolean getRotationEnabled()
    {
        return isRotationEnabled;
    }

    public void setRotationEnabled(Boolean rotationEnabled)
    {
        isRotationEnabled = rotationEnabled;
    }
}
