// Stand-in for AIHelp's PublishCountryOrRegion: the region whose support is added.
package net.aihelp.config.enums;

public enum PublishCountryOrRegion {
    CN
}
