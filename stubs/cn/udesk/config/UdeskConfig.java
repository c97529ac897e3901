// Stand-in for the Udesk customer service chat SDK: the chat settings.
package cn.udesk.config;

import java.util.Map;

public class UdeskConfig {
    private final Map<String, String> defualtUserInfo;
    private final boolean useVoice;
    private final boolean usephoto;
    private final boolean usecamera;

    private UdeskConfig(Builder builder) {
        defualtUserInfo = builder.defualtUserInfo;
        useVoice = builder.useVoice;
        usephoto = builder.usephoto;
        usecamera = builder.usecamera;
    }

    public Map<String, String> getDefualtUserInfo() {
        return defualtUserInfo;
    }

    public static class Builder {
        private Map<String, String> defualtUserInfo;
        private boolean useVoice;
        private boolean usephoto;
        private boolean usecamera;

        public Builder setDefualtUserInfo(Map<String, String> defualtUserInfo) {
            this.defualtUserInfo = defualtUserInfo;
            return this;
        }

        public Builder setUseVoice(boolean useVoice) {
            this.useVoice = useVoice;
            return this;
        }

        public Builder setUsephoto(boolean usephoto) {
            this.usephoto = usephoto;
            return this;
        }

        public Builder setUsecamera(boolean usecamera) {
            this.usecamera = usecamera;
            return this;
        }

        public UdeskConfig build() {
            return new UdeskConfig(this);
        }
    }
}
