package com.videogo.openapi;

/**
 * Stand-in for the EZVIZ SDK's constants (stubs/): the PTZ commands and actions.
 */
public class EZConstants {

    public enum EZPTZCommand {
        EZPTZCommandLeft,
        EZPTZCommandRight,
        EZPTZCommandUp,
        EZPTZCommandDown
    }

    public enum EZPTZAction {
        EZPTZActionSTART,
        EZPTZActionSTOP
    }
}
