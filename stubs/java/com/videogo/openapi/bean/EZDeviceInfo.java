package com.videogo.openapi.bean;

/**
 * Stand-in for the EZVIZ SDK's device description (stubs/); the project reads none of its fields.
 */
public class EZDeviceInfo {
}
