/*
 * Sits in front of another UserStorage and keeps two Guava caches: user data keyed by player UUID,
 * and vote lists keyed by the lower-cased player name. Reads load from the backing storage only on
 * a miss. Writes go straight to the backing storage. Removing votes clears storage before dropping
 * the cached entry, so the next read reloads.
 */
package de.soldevik.rewards.plugin.storage;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader.InvalidCacheLoadException;
import com.google.common.util.concurrent.UncheckedExecutionException;

import de.soldevik.rewards.api.user.UserData;
import de.soldevik.rewards.api.user.UserStorage;
import de.soldevik.rewards.api.user.VoteData;
import de.soldevik.rewards.plugin.Rewards;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.entity.Player;

public class StorageCache implements UserStorage {

    private final Rewards plugin;
    private final Cache<UUID, UserData> userCache;
    private final Cache<String, List<VoteData>> voteCache;
    private UserStorage storage;

    public StorageCache(Rewards plugin, UserStorage storage) {
        // A duration of -1 means entries never expire
        long userCacheDuration = plugin.getConfig().getLong("user-cache-duration");
        if (userCacheDuration == -1) {
            // Replace -1 with Long.MAX_VALUE seconds; every other value, including 0, goes to
            // expireAfterAccess unchanged.
            userCacheDuration = Long.MAX_VALUE;
        }
        this.userCache = CacheBuilder.newBuilder().expireAfterAccess(userCacheDuration, TimeUnit.SECONDS).build();
        long voteCacheDuration = plugin.getConfig().getLong("vote-cache-duration");
        if (voteCacheDuration == -1) {
            voteCacheDuration = Long.MAX_VALUE;
        }
        this.voteCache = CacheBuilder.newBuilder().expireAfterAccess(voteCacheDuration, TimeUnit.SECONDS).build();
        this.plugin = plugin;
        this.storage = storage;
    }

    @Override
    public UserData getData(Player player) {
        return getData(player.getUniqueId(), player.getName());
    }

    @Override
    public UserData getData(UUID playerId, String playerName) {
        try {
            // The loader runs only on a miss. If it fails or returns null, the caller gets an empty
            // UserData that is not cached, so the next call retries the load.
            return userCache.get(playerId, () -> storage.getData(playerId, playerName));
        } catch (ExecutionException | UncheckedExecutionException | InvalidCacheLoadException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to load user data of " + playerName, e);
            return new UserData(playerId, playerName, new HashMap<>());
        }
    }

    @Override
    public void save(UserData userData) {
        // Only the backing storage is written; the user cache entry stays as it was and is not
        // reloaded.
        storage.save(userData);
    }

    @Override
    public void addVoteData(VoteData voteData) {
        // The cached list is changed in place, so later getVoteData calls see the new vote without
        // reading storage again; if loading failed, this list is a fresh one outside the cache and
        // only storage keeps the vote.
        List<VoteData> votes = getVoteData(voteData.getUsername());
        votes.add(voteData);
        storage.addVoteData(voteData);
    }

    @Override
    public List<VoteData> getVoteData(String playerName) {
        try {
            // Keys are lower-cased with Locale.ROOT, so "Steve" and "steve" share one entry, while
            // the loader still receives the name as passed.
            return voteCache.get(playerName.toLowerCase(Locale.ROOT), () -> storage.getVoteData(playerName));
        } catch (ExecutionException | UncheckedExecutionException | InvalidCacheLoadException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to load vote data of " + playerName, e);
            return new ArrayList<>();
        }
    }

    @Override
    public List<VoteData> getAndRemoveVoteData(String playerName) {
        List<VoteData> votes = getVoteData(playerName);
        // The list fetched above is still returned after its cache entry is dropped here.
        removeVoteData(playerName);
        return votes;
    }

    @Override
    public void removeVoteData(String playerName) {
        storage.removeVoteData(playerName);
        // Storage is cleared before the entry is invalidated, so a read that starts after this
        // call loads the emptied data instead of the old list.
        voteCache.invalidate(playerName.toLowerCase(Locale.ROOT));
    }

    public void invalidate(Player player) {
        // Drops both cached entries for this player, lower-casing the name to match the key used
        // by getVoteData; the next reads load from storage again.
        userCache.invalidate(player.getUniqueId());
        voteCache.invalidate(player.getName().toLowerCase(Locale.ROOT));
    }
}
