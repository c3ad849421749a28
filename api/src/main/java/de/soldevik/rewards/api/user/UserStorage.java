/*
 * Storage contract for loading and saving user data, by Player or by UUID and name, and for
 * queuing votes per player name.
 */
package de.soldevik.rewards.api.user;

import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;

public interface UserStorage {

    UserData getData(Player user);

    UserData getData(UUID userId, String userName);

    void save(UserData data);

    /**
     * Votes are kept per player name, whatever its case.
     */
    void addVoteData(VoteData voteData);

    List<VoteData> getVoteData(String playerName);

    List<VoteData> getAndRemoveVoteData(String playerName);

    void removeVoteData(String playerName);

}
