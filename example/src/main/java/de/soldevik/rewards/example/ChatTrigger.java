/*
 * Turns each chat message into a firing of this trigger, with the text as its "message" argument.
 * A null response means no track matched. Otherwise the event is cancelled only when a track
 * answered "cancel" with "true", which hides the message.
 */
package de.soldevik.rewards.example;

import de.soldevik.rewards.api.trigger.Trigger;
import de.soldevik.rewards.api.trigger.TriggerData;
import de.soldevik.rewards.api.trigger.TriggerInfo;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Fires "chat" with the message; a track that responds "cancel: true" hides the message.
 */
@TriggerInfo(args = {"message"}, responses = {"cancel"})
public class ChatTrigger extends Trigger implements Listener {

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Response response = trigger(event.getPlayer(), new TriggerData("message", event.getMessage()));
        if (response != null && response.has("cancel", "true")) {
            event.setCancelled(true);
        }
    }
}
