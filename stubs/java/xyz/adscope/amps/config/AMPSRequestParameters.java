package xyz.adscope.amps.config;

/** Stand-in for the AMPS ad SDK's ad request: space id, timeout and ad size, only stored. */
public class AMPSRequestParameters {
    String spaceId;
    int timeOut;
    int width;
    int height;

    public static class Builder {
        private final AMPSRequestParameters parameters = new AMPSRequestParameters();

        public Builder setSpaceId(String spaceId) {
            parameters.spaceId = spaceId;
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            parameters.timeOut = timeOut;
            return this;
        }

        public Builder setWidth(int width) {
            parameters.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            parameters.height = height;
            return this;
        }

        public AMPSRequestParameters build() {
            return parameters;
        }
    }
}
