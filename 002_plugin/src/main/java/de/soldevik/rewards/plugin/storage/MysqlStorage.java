package de.soldevik.rewards.plugin.storage;

import de.soldevik.rewards.api.user.UserData;
import de.soldevik.rewards.api.user.UserStorage;
import de.soldevik.rewards.api.user.VoteData;
import de.soldevik.rewards.plugin.Rewards;

import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;

public class MysqlStorage implements UserStorage {

    private final Rewards plugin;

    public MysqlStorage(Rewards plugin) {
        this.plugin = plugin;
    }

    @Override
    public UserData getData(Player player) {
        return null;
    }

    @Override
    public UserData getData(UUID playerId, String playerName) {
        return null;
    }

    @Override
    public void save(UserData userData) {

    }

    @Override
    public void addVoteData(VoteData voteData) {

    }

    @Override
    public List<VoteData> getVoteData(String playerName) {
        return null;
    }

    @Override
    public List<VoteData> getAndRemoveVoteData(String playerName) {
        return null;
    }

    @Override
    public void removeVoteData(String playerName) {

    }
}
