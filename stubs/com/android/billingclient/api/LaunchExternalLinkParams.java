// Stand-in for Google Play Billing's LaunchExternalLinkParams: the external link to launch under a billing program.
package com.android.billingclient.api;

import android.net.Uri;

public class LaunchExternalLinkParams {
    int billingProgram, linkType, launchMode;
    Uri linkUri;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final LaunchExternalLinkParams params = new LaunchExternalLinkParams();

        public Builder setLinkUri(Uri linkUri) { params.linkUri = linkUri; return this; }

        public Builder setLinkType(int linkType) { params.linkType = linkType; return this; }

        public Builder setLaunchMode(int launchMode) { params.launchMode = launchMode; return this; }

        public Builder setBillingProgram(int billingProgram) { params.billingProgram = billingProgram; return this; }

        public LaunchExternalLinkParams build() { return params; }
    }
}
