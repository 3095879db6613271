// Stand-in for AIHelp's UserConfig: the player's details handed to the customer-service SDK.
package net.aihelp.config;

public class UserConfig {
    private final String userId, userName, serverId, userTags, customData;

    private UserConfig(Builder b) {
        userId = b.userId;
        userName = b.userName;
        serverId = b.serverId;
        userTags = b.userTags;
        customData = b.customData;
    }

    @Override
    public String toString() {
        return "UserConfig{userId=" + userId + ", userName=" + userName + ", serverId=" + serverId
                + ", userTags=" + userTags + ", customData=" + customData + "}";
    }

    public static class Builder {
        private String userId, userName, serverId, userTags, customData;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setUserTags(String userTags) {
            this.userTags = userTags;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}
