// Stand-in for AIHelp's PushPlatform: the push service that a push token belongs to.
package net.aihelp.config.enums;

public enum PushPlatform {
    FIREBASE
}
