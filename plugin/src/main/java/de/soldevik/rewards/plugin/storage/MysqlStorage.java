/*
 * Stores each player's track progress and offline votes in five SQL tables over JDBC, opening a
 * new connection for every public call. The constructor builds the connection URL from config and
 * creates the tables. The update and select helpers run prepared statements with positional
 * parameters, and a Row callback lets each query fill local collections. getData rebuilds
 * TrackData from the tracks, unlocked and triggered tables in that order, and save rewrites all of
 * a user's rows in one transaction. Votes are keyed by lower-cased player name and read back in
 * insertion order.
 */
package de.soldevik.rewards.plugin.storage;

import de.soldevik.rewards.api.user.TrackData;
import de.soldevik.rewards.api.user.UserData;
import de.soldevik.rewards.api.user.UserStorage;
import de.soldevik.rewards.api.user.VoteData;
import de.soldevik.rewards.plugin.Rewards;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Keeps users and offline votes in a MySQL or MariaDB database, set in the "mysql" section of the
 * config. The tables are created when missing. Reads that fail throw rather than return empty
 * data; StorageCache logs them and hands out empty data that it does not keep.
 */
public class MysqlStorage implements UserStorage {

    private final Rewards plugin;
    private final String url;
    private final String user;
    private final String password;

    public MysqlStorage(Rewards plugin) {
        this.plugin = plugin;
        ConfigurationSection config = plugin.getConfig().getConfigurationSection("mysql");
        this.url = "jdbc:mariadb://" + config.getString("host") + ":" + config.getInt("port") + "/" + config.getString("database");
        this.user = config.getString("user");
        this.password = config.getString("password");
        // A failure here is only logged, so construction still succeeds and later calls fail on
        // their own queries.
        try (Connection connection = connect()) {
            update(connection, "CREATE TABLE IF NOT EXISTS rewards_users (uuid CHAR(36) PRIMARY KEY, name VARCHAR(16))");
            // The composite primary keys allow one points row per track, one row per unlocked name
            // and one time per trigger id for each user.
            update(connection, "CREATE TABLE IF NOT EXISTS rewards_tracks (uuid CHAR(36), track VARCHAR(64), points INT NOT NULL, PRIMARY KEY (uuid, track))");
            update(connection, "CREATE TABLE IF NOT EXISTS rewards_unlocked (uuid CHAR(36), track VARCHAR(64), name VARCHAR(64), PRIMARY KEY (uuid, track, name))");
            update(connection, "CREATE TABLE IF NOT EXISTS rewards_triggered (uuid CHAR(36), track VARCHAR(64), trigger_id VARCHAR(64), time BIGINT NOT NULL, PRIMARY KEY (uuid, track, trigger_id))");
            // The player column holds the lower-cased name and is indexed because every vote
            // lookup and delete filters on it, while username keeps the original casing.
            update(connection, "CREATE TABLE IF NOT EXISTS rewards_votes (id INT AUTO_INCREMENT PRIMARY KEY, player VARCHAR(16) NOT NULL, service VARCHAR(255), username VARCHAR(16), address VARCHAR(255), vote_timestamp VARCHAR(64), local_timestamp BIGINT, INDEX (player))");
        } catch (SQLException | ClassNotFoundException e) {
            plugin.getLogger().log(Level.SEVERE, "Unable to set up the database at " + url, e);
        }
    }

    private Connection connect() throws SQLException, ClassNotFoundException {
        // Loaded by name, so that the driver in the plugin's jar registers itself.
        Class.forName("org.mariadb.jdbc.Driver");
        return DriverManager.getConnection(url, user, password);
    }

    /**
     * Values bind in order to the ? placeholders starting at index 1, and setObject picks the SQL
     * type from the Java type, such as Integer for points or Long for a trigger time.
     */
    private void update(Connection connection, String sql, Object... values) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            statement.executeUpdate();
        }
    }

    /**
     * Lets a query's per-row handling fill collections owned by the calling method.
     */
    private interface Row {
        void read(ResultSet row) throws SQLException;
    }

    /**
     * Exactly one string parameter is bound, so every query passed here must have exactly one
     * placeholder.
     */
    private void select(Connection connection, String sql, String value, Row row) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, value);
            try (ResultSet result = statement.executeQuery()) {
                while (result.next()) {
                    row.read(result);
                }
            }
        }
    }

    @Override
    public UserData getData(Player player) {
        return getData(player.getUniqueId(), player.getName());
    }

    @Override
    public UserData getData(UUID playerId, String playerName) {
        String id = playerId.toString();
        Map<String, TrackData> trackData = new HashMap<>();
        List<String> storedName = new ArrayList<>();
        try (Connection connection = connect()) {
            // A list is used because a lambda cannot assign a local variable, and it holds at most
            // one name since uuid is the primary key.
            select(connection, "SELECT name FROM rewards_users WHERE uuid = ?", id, row -> storedName.add(row.getString(1)));
            // Tracks must load first, because the next two callbacks look up the TrackData by
            // track name and expect a row from rewards_tracks for each track, which save always
            // writes together with its unlocked and triggered rows.
            select(connection, "SELECT track, points FROM rewards_tracks WHERE uuid = ?", id,
                    row -> trackData.put(row.getString(1), new TrackData(row.getInt(2), new LinkedHashSet<>(), new HashMap<>())));
            select(connection, "SELECT track, name FROM rewards_unlocked WHERE uuid = ?", id,
                    row -> trackData.get(row.getString(1)).unlock(row.getString(2)));
            select(connection, "SELECT track, trigger_id, time FROM rewards_triggered WHERE uuid = ?", id,
                    row -> trackData.get(row.getString(1)).getLastTriggered().put(row.getString(2), row.getLong(3)));
        } catch (SQLException | ClassNotFoundException e) {
            throw new IllegalStateException("Unable to load the data of " + playerId + " from the database", e);
        }
        // As in the yaml storage, the stored name is used only when the caller passes null.
        return new UserData(playerId, playerName != null || storedName.isEmpty() ? playerName : storedName.get(0), trackData);
    }

    @Override
    public void save(UserData userData) {
        String id = userData.getUserId().toString();
        try (Connection connection = connect()) {
            // The user's rows are replaced as a whole, so tracks absent from userData vanish.
            connection.setAutoCommit(false);
            // REPLACE deletes any row with the same uuid and inserts a new one, so the stored name
            // follows the latest save.
            update(connection, "REPLACE INTO rewards_users (uuid, name) VALUES (?, ?)", id, userData.getUserName());
            update(connection, "DELETE FROM rewards_tracks WHERE uuid = ?", id);
            update(connection, "DELETE FROM rewards_unlocked WHERE uuid = ?", id);
            update(connection, "DELETE FROM rewards_triggered WHERE uuid = ?", id);
            for (Map.Entry<String, TrackData> entry : userData.getTrackData().entrySet()) {
                update(connection, "INSERT INTO rewards_tracks (uuid, track, points) VALUES (?, ?, ?)", id, entry.getKey(), entry.getValue().getPoints());
                for (String unlocked : entry.getValue().getUnlocked()) {
                    update(connection, "INSERT INTO rewards_unlocked (uuid, track, name) VALUES (?, ?, ?)", id, entry.getKey(), unlocked);
                }
                for (Map.Entry<String, Long> triggered : entry.getValue().getLastTriggered().entrySet()) {
                    update(connection, "INSERT INTO rewards_triggered (uuid, track, trigger_id, time) VALUES (?, ?, ?, ?)", id, entry.getKey(), triggered.getKey(), triggered.getValue());
                }
            }
            connection.commit();
        } catch (SQLException | ClassNotFoundException e) {
            // Failures are only logged, so the caller cannot tell that the save did not happen.
            plugin.getLogger().log(Level.SEVERE, "Unable to save the data of " + userData.getUserName() + " to the database", e);
        }
    }

    @Override
    public void addVoteData(VoteData voteData) {
        try (Connection connection = connect()) {
            // Lower-casing with Locale.ROOT gives the same key on every server locale, so lookups
            // in getVoteData and removeVoteData match any casing of the name.
            update(connection, "INSERT INTO rewards_votes (player, service, username, address, vote_timestamp, local_timestamp) VALUES (?, ?, ?, ?, ?, ?)",
                    voteData.getUsername().toLowerCase(Locale.ROOT), voteData.getServiceName(), voteData.getUsername(), voteData.getAddress(), voteData.getTimeStamp(), voteData.getLocalTimestamp());
        } catch (SQLException | ClassNotFoundException e) {
            plugin.getLogger().log(Level.SEVERE, "Unable to save a vote of " + voteData.getUsername() + " to the database", e);
        }
    }

    @Override
    public List<VoteData> getVoteData(String playerName) {
        List<VoteData> voteList = new ArrayList<>();
        try (Connection connection = connect()) {
            // Because id auto-increments, ordering by it returns votes in the order they were
            // added.
            select(connection, "SELECT service, username, address, vote_timestamp, local_timestamp FROM rewards_votes WHERE player = ? ORDER BY id", playerName.toLowerCase(Locale.ROOT),
                    row -> voteList.add(new VoteData(row.getString(1), row.getString(2), row.getString(3), row.getString(4), row.getLong(5))));
        } catch (SQLException | ClassNotFoundException e) {
            throw new IllegalStateException("Unable to load the votes of " + playerName + " from the database", e);
        }
        return voteList;
    }

    @Override
    public List<VoteData> getAndRemoveVoteData(String playerName) {
        // The read and the delete use separate connections. If the read throws, the delete is
        // never reached and the votes stay stored.
        List<VoteData> voteList = getVoteData(playerName);
        removeVoteData(playerName);
        return voteList;
    }

    @Override
    public void removeVoteData(String playerName) {
        try (Connection connection = connect()) {
            // On failure the votes remain in the table and the error is only logged.
            update(connection, "DELETE FROM rewards_votes WHERE player = ?", playerName.toLowerCase(Locale.ROOT));
        } catch (SQLException | ClassNotFoundException e) {
            plugin.getLogger().log(Level.SEVERE, "Unable to remove the votes of " + playerName + " from the database", e);
        }
    }
}
