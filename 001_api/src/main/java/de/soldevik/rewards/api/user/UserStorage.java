package de.soldevik.rewards.api.user;

import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Looks up user data either by player or by id and name.
 */
public interface UserStorage {

    UserData getData(Player user);

    UserData getData(UUID userId, String userName);

    void save(UserData data);

}
