// Stand-in for the Azure Web PubSub client (not served here): written from the callers in this app; talks HTTP to the broker of the backend stand-in.
package com.azure.messaging.webpubsub.client;

public final class WebPubSubClientBuilder {
    private String clientAccessUrl;

    /** The accessUri of GetWebPubSubAccessToken: http://host:port/client/hubs/HUB?access_token=TOKEN. */
    public WebPubSubClientBuilder clientAccessUrl(String clientAccessUrl) {
        this.clientAccessUrl = clientAccessUrl;
        return this;
    }

    public WebPubSubClient buildClient() {
        return new WebPubSubClient(clientAccessUrl);
    }
}
