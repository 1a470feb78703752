/*
 * Holds the Azure Web PubSub client and a list of listeners, and passes each received group
 * message to every listener in order. Adding, removing and dispatching all lock the same object,
 * so the list cannot change while RaiseMessage iterates it. IsConnected copies the client field
 * into a local once, so a concurrent SetClient cannot swap it mid-check.
 */
package com.zenrelor.entities;

import com.azure.messaging.webpubsub.client.WebPubSubClient;
import com.azure.messaging.webpubsub.client.models.GroupMessageEvent;
import com.zenrelor.MainActivity;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class WebPubSubMessageMgr
{
    public WebPubSubClient pubSubClient;
    private Object listenerSync = new Object();
    private final List<OnWebPubSubMessageListener> listeners = new ArrayList<>();

    public boolean IsConnected(boolean checkGroupsJoined)
    {
        WebPubSubClient pubSubClient = this.pubSubClient;
        // True only with a client that has a connection id; when checkGroupsJoined is set,
        // MainActivity.WebPubSubClientJoinToGroupsExecuted must also be true.
        return (pubSubClient != null &&
                pubSubClient.getConnectionId() != null &&
                (!checkGroupsJoined || (checkGroupsJoined && MainActivity.WebPubSubClientJoinToGroupsExecuted)));
    }

    public void setWebPubSubMessageListener(OnWebPubSubMessageListener listener)
    {
        synchronized (this.listenerSync)
        {
            // Listeners are matched by toString, so adding one whose toString equals an existing
            // listener's replaces that listener instead of duplicating it, and the new one goes to
            // the end.
            this.listeners.removeIf(listeners -> listeners.toString().equals(listener.toString()));
            this.listeners.add(listener);
        }
    }

    public void removeWebPubSubMessageListener(OnWebPubSubMessageListener listener)
    {
        synchronized (this.listenerSync)
        {
            this.listeners.removeIf(listeners -> listeners.toString().equals(listener.toString()));
        }
    }

    public void RaiseMessage(GroupMessageEvent message) throws ParseException, IOException
    {
        synchronized (this.listenerSync)
        {
            // An exception from one listener propagates out and skips the listeners after it.
            for (OnWebPubSubMessageListener listener : this.listeners)
                listener.onMessageReceived(message);
        }
    }

    public void SetClient(WebPubSubClient pubSubClient)
    {
        this.pubSubClient = pubSubClient;
    }
}
