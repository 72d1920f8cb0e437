// Stand-in for the permissions plugin's service: users, groups and group inheritance, kept in memory.
package standin;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalAmount;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.SortedSet;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.StandInRegistrar;
import net.luckperms.api.actionlog.ActionLogger;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.context.ContextManager;
import net.luckperms.api.context.ContextSet;
import net.luckperms.api.context.ImmutableContextSet;
import net.luckperms.api.event.EventBus;
import net.luckperms.api.messaging.MessagingService;
import net.luckperms.api.messenger.MessengerProvider;
import net.luckperms.api.metastacking.MetaStackFactory;
import net.luckperms.api.model.PermissionHolder;
import net.luckperms.api.model.PlayerSaveResult;
import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.data.DataType;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.data.TemporaryNodeMergeStrategy;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.group.GroupManager;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.HeldNode;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilder;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.NodeEqualityPredicate;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.matcher.NodeMatcher;
import net.luckperms.api.node.matcher.NodeMatcherFactory;
import net.luckperms.api.node.metadata.NodeMetadataKey;
import net.luckperms.api.node.types.DisplayNameNode;
import net.luckperms.api.node.types.InheritanceNode;
import net.luckperms.api.node.types.MetaNode;
import net.luckperms.api.node.types.PermissionNode;
import net.luckperms.api.node.types.PrefixNode;
import net.luckperms.api.node.types.RegexPermissionNode;
import net.luckperms.api.node.types.SuffixNode;
import net.luckperms.api.node.types.WeightNode;
import net.luckperms.api.platform.Platform;
import net.luckperms.api.platform.PlayerAdapter;
import net.luckperms.api.platform.PluginMetadata;
import net.luckperms.api.query.QueryOptions;
import net.luckperms.api.query.QueryOptionsRegistry;
import net.luckperms.api.track.TrackManager;
import net.luckperms.api.util.Tristate;

/**
 * Only what the plugin uses works: groups (those in the server folder's LuckPerms data,
 * plugins/LuckPerms/yaml-storage/groups.yml, one key a group; names in lower case), users
 * (made on load, starting in group "default"), their inheritance nodes and primary group, and
 * modifyUser, which here finishes before it returns. Every other method throws.
 */
public class LuckPermsService implements LuckPerms {
    private final Map<String, StandInGroup> groups = new LinkedHashMap<>();
    private final Map<UUID, StandInUser> users = new LinkedHashMap<>();
    private final Users userManager = new Users();
    private final Groups groupManager = new Groups();
    private final Builders builders = new Builders();

    static <T> T no() {
        throw new UnsupportedOperationException("not in the stand-in permissions service");
    }

    @Override public String getServerName() { return "global"; }
    @Override public UserManager getUserManager() { return userManager; }
    @Override public GroupManager getGroupManager() { return groupManager; }
    @Override public NodeBuilderRegistry getNodeBuilderRegistry() { return builders; }
    @Override public TrackManager getTrackManager() { return no(); }
    @Override public <T> PlayerAdapter<T> getPlayerAdapter(Class<T> c) { return no(); }
    @Override public Platform getPlatform() { return no(); }
    @Override public PluginMetadata getPluginMetadata() { return no(); }
    @Override public EventBus getEventBus() { return no(); }
    @Override public Optional<MessagingService> getMessagingService() { return Optional.empty(); }
    @Override public ActionLogger getActionLogger() { return no(); }
    @Override public ContextManager getContextManager() { return no(); }
    @Override public MetaStackFactory getMetaStackFactory() { return no(); }
    /**
     * Returns an already completed future and reloads nothing, whereas the real update task syncs
     * data from storage.
     */
    @Override public CompletableFuture<Void> runUpdateTask() { return CompletableFuture.completedFuture(null); }
    @Override public void registerMessengerProvider(MessengerProvider p) { no(); }
    @Override public QueryOptionsRegistry getQueryOptionsRegistry() { return no(); }
    @Override public NodeMatcherFactory getNodeMatcherFactory() { return no(); }

    // stand-in
    /** Makes LuckPermsProvider.get() return a new stand-in service holding the groups of the server folder. */
    public static LuckPermsService install(File root) {
        LuckPermsService service = new LuckPermsService();
        for (String name : Host.readYaml(new File(root, "plugins/LuckPerms/yaml-storage/groups.yml")).keySet()) {
            service.createGroup(name);
        }
        StandInRegistrar.register(service);
        return service;
    }

    /** Names of the groups the user inherits, empty for an unknown user. */
    public synchronized Set<String> groupsOf(UUID id) {
        Set<String> names = new LinkedHashSet<>();
        StandInUser user = users.get(id);
        if (user != null) {
            for (InheritanceNode n : user.getNodes(NodeType.INHERITANCE)) {
                names.add(n.getGroupName());
            }
        }
        return names;
    }

    /** The group, or null if the service does not hold it. */
    synchronized StandInGroup group(String name) {
        return groups.get(name.toLowerCase());
    }

    synchronized StandInGroup createGroup(String name) {
        return groups.computeIfAbsent(name.toLowerCase(), StandInGroup::new);
    }

    class Users implements UserManager {
        /**
         * Completes at once and never reads storage: an unknown id gets a fresh user in group
         * "default", while the real service loads saved data asynchronously. A null name keeps the
         * name the user already has.
         */
        @Override public CompletableFuture<User> loadUser(UUID id, String name) {
            synchronized (LuckPermsService.this) {
                StandInUser user = users.computeIfAbsent(id, k -> new StandInUser(k, name));
                if (name != null) {
                    user.name = name;
                }
                return CompletableFuture.completedFuture(user);
            }
        }
        /**
         * Writes nothing: users live only in this map, whereas the real service persists them to
         * its storage.
         */
        @Override public CompletableFuture<Void> saveUser(User user) { return CompletableFuture.completedFuture(null); }
        @Override public CompletableFuture<Void> modifyUser(UUID id, Consumer<? super User> action) {
            synchronized (LuckPermsService.this) {
                User user = loadUser(id, null).join();
                action.accept(user);
                return saveUser(user);
            }
        }
        @Override public User getUser(UUID id) { synchronized (LuckPermsService.this) { return users.get(id); } }
        @Override public User getUser(String name) {
            synchronized (LuckPermsService.this) {
                return users.values().stream().filter(u -> name.equalsIgnoreCase(u.name)).findFirst().orElse(null);
            }
        }
        @Override public Set<User> getLoadedUsers() { synchronized (LuckPermsService.this) { return new LinkedHashSet<>(users.values()); } }
        @Override public boolean isLoaded(UUID id) { synchronized (LuckPermsService.this) { return users.containsKey(id); } }
        @Override public CompletableFuture<UUID> lookupUniqueId(String name) { return no(); }
        @Override public CompletableFuture<String> lookupUsername(UUID id) { return no(); }
        @Override public CompletableFuture<PlayerSaveResult> savePlayerData(UUID id, String name) { return no(); }
        @Override public CompletableFuture<Void> deletePlayerData(UUID id) { return no(); }
        @Override public CompletableFuture<Set<UUID>> getUniqueUsers() { return no(); }
        @Override public <T extends Node> CompletableFuture<Map<UUID, Collection<T>>> searchAll(NodeMatcher<? extends T> m) { return no(); }
        @Override public CompletableFuture<List<HeldNode<UUID>>> getWithPermission(String p) { return no(); }
        /**
         * Does nothing here, so a loaded user stays in the map for the life of the service.
         */
        @Override public void cleanupUser(User user) { }
    }

    class Groups implements GroupManager {
        @Override public Group getGroup(String name) { return group(name); }
        @Override public CompletableFuture<Group> createAndLoadGroup(String name) { return CompletableFuture.completedFuture(createGroup(name)); }
        @Override public CompletableFuture<Optional<Group>> loadGroup(String name) { return CompletableFuture.completedFuture(Optional.ofNullable(group(name))); }
        /**
         * Persists nothing; the group exists only in memory.
         */
        @Override public CompletableFuture<Void> saveGroup(Group g) { return CompletableFuture.completedFuture(null); }
        @Override public CompletableFuture<Void> deleteGroup(Group g) {
            synchronized (LuckPermsService.this) {
                groups.remove(g.getName());
            }
            return CompletableFuture.completedFuture(null);
        }
        /**
         * Loads nothing from storage; groups come only from install or createGroup.
         */
        @Override public CompletableFuture<Void> loadAllGroups() { return CompletableFuture.completedFuture(null); }
        @Override public <T extends Node> CompletableFuture<Map<String, Collection<T>>> searchAll(NodeMatcher<? extends T> m) { return no(); }
        @Override public CompletableFuture<List<HeldNode<String>>> getWithPermission(String p) { return no(); }
        @Override public Set<Group> getLoadedGroups() { synchronized (LuckPermsService.this) { return new LinkedHashSet<>(groups.values()); } }
        @Override public boolean isLoaded(String name) { synchronized (LuckPermsService.this) { return groups.containsKey(name.toLowerCase()); } }
    }

    /** Nodes held in a set; equal nodes are one entry. */
    static class Nodes implements NodeMap {
        final Set<Node> nodes = new LinkedHashSet<>();

        @Override public Collection<Node> toCollection() { return new ArrayList<>(nodes); }
        @Override public DataMutateResult add(Node node) { return nodes.add(node) ? DataMutateResult.SUCCESS : DataMutateResult.FAIL_ALREADY_HAS; }
        @Override public DataMutateResult remove(Node node) { return nodes.remove(node) ? DataMutateResult.SUCCESS : DataMutateResult.FAIL_LACKS; }
        @Override public Tristate contains(Node node, NodeEqualityPredicate eq) {
            for (Node n : nodes) {
                if (eq.areEqual(n, node)) {
                    return Tristate.of(n.getValue());
                }
            }
            return Tristate.UNDEFINED;
        }
        @Override public void clear() { nodes.clear(); }
        @Override public void clear(Predicate<? super Node> test) { nodes.removeIf(test); }
        @Override public Map<ImmutableContextSet, Collection<Node>> toMap() { return no(); }
        @Override public DataMutateResult.WithMergedNode add(Node node, TemporaryNodeMergeStrategy s) { return no(); }
        @Override public void clear(ContextSet c) { no(); }
        @Override public void clear(ContextSet c, Predicate<? super Node> test) { no(); }
    }

    abstract static class Holder implements PermissionHolder {
        final Nodes data = new Nodes();

        @Override public NodeMap data() { return data; }
        /**
         * Gives the node map for DataType.NORMAL only and throws for transient data, which the
         * real holder supports; transientData below throws too.
         */
        @Override public NodeMap getData(DataType type) { return type == DataType.NORMAL ? data : no(); }
        @Override public Collection<Node> getNodes() { return data.toCollection(); }
        @Override public <T extends Node> Collection<T> getNodes(NodeType<T> type) {
            List<T> list = new ArrayList<>();
            for (Node n : data.nodes) {
                if (type.matches(n)) {
                    list.add(type.cast(n));
                }
            }
            return list;
        }
        @Override public Identifier getIdentifier() { return no(); }
        @Override public QueryOptions getQueryOptions() { return no(); }
        @Override public CachedDataManager getCachedData() { return no(); }
        @Override public NodeMap transientData() { return no(); }
        @Override public SortedSet<Node> getDistinctNodes() { return no(); }
        @Override public Collection<Node> resolveInheritedNodes(QueryOptions q) { return no(); }
        @Override public SortedSet<Node> resolveDistinctInheritedNodes(QueryOptions q) { return no(); }
        @Override public Collection<Group> getInheritedGroups(QueryOptions q) { return no(); }
        @Override public void auditTemporaryNodes() { }
    }

    static class StandInUser extends Holder implements User {
        final UUID id;
        String name;
        String primaryGroup = "default";

        StandInUser(UUID id, String name) {
            this.id = id;
            this.name = name;
            data.add(new GroupNode("default", true));
        }

        @Override public UUID getUniqueId() { return id; }
        @Override public String getUsername() { return name; }
        @Override public String getFriendlyName() { return name != null ? name : id.toString(); }
        @Override public String getPrimaryGroup() { return primaryGroup; }
        @Override public DataMutateResult setPrimaryGroup(String group) {
            if (primaryGroup.equalsIgnoreCase(group)) {
                return DataMutateResult.FAIL_ALREADY_HAS;
            }
            primaryGroup = group.toLowerCase();
            return DataMutateResult.SUCCESS;
        }
    }

    static class StandInGroup extends Holder implements Group {
        final String name;

        StandInGroup(String name) {
            this.name = name;
        }

        @Override public String getName() { return name; }
        @Override public String getFriendlyName() { return name; }
        @Override public String getDisplayName() { return null; }
        @Override public String getDisplayName(QueryOptions q) { return null; }
        @Override public OptionalInt getWeight() { return OptionalInt.empty(); }
    }

    /** An inheritance node "group.NAME", equal to another with the same group and value. */
    static class GroupNode implements InheritanceNode {
        final String group;
        final boolean value;

        GroupNode(String group, boolean value) {
            this.group = group.toLowerCase();
            this.value = value;
        }

        @Override public String getGroupName() { return group; }
        @Override public String getKey() { return "group." + group; }
        @Override public boolean getValue() { return value; }
        @Override public boolean hasExpiry() { return false; }
        @Override public Instant getExpiry() { return null; }
        @Override public boolean hasExpired() { return false; }
        @Override public Duration getExpiryDuration() { return null; }
        @Override public <T> Optional<T> getMetadata(NodeMetadataKey<T> key) { return Optional.empty(); }
        @Override public Collection<String> resolveShorthand() { return List.of(); }
        /**
         * Throws instead of returning an empty context set, as the real service does for a node
         * with no contexts.
         */
        @Override public ImmutableContextSet getContexts() { return no(); }
        @Override public boolean equals(Node other, NodeEqualityPredicate eq) { return eq.areEqual(this, other); }
        @Override public InheritanceNode.Builder toBuilder() { return new GroupNodeBuilder().group(group).value(value); }
        @Override public boolean equals(Object o) { return o instanceof GroupNode n && n.group.equals(group) && n.value == value; }
        @Override public int hashCode() { return group.hashCode() * 2 + (value ? 1 : 0); }
        @Override public String toString() { return getKey() + "=" + value; }
    }

    static class GroupNodeBuilder implements InheritanceNode.Builder {
        private String group;
        private boolean value = true;

        @Override public InheritanceNode.Builder group(String name) { group = name; return this; }
        @Override public InheritanceNode.Builder group(Group g) { group = g.getName(); return this; }
        @Override public InheritanceNode.Builder value(boolean v) { value = v; return this; }
        @Override public InheritanceNode.Builder negated(boolean negated) { value = !negated; return this; }
        @Override public InheritanceNode build() { return new GroupNode(group, value); }
        @Override public InheritanceNode.Builder expiry(long unixSeconds) { return no(); }
        @Override public InheritanceNode.Builder expiry(TemporalAccessor t) { return no(); }
        @Override public InheritanceNode.Builder expiry(TemporalAmount t) { return no(); }
        @Override public InheritanceNode.Builder clearExpiry() { return this; }
        @Override public InheritanceNode.Builder context(ContextSet c) { return no(); }
        @Override public InheritanceNode.Builder withContext(String k, String v) { return no(); }
        @Override public InheritanceNode.Builder withContext(ContextSet c) { return no(); }
        @Override public <T> InheritanceNode.Builder withMetadata(NodeMetadataKey<T> key, T v) { return no(); }
    }

    static class Builders implements NodeBuilderRegistry {
        @Override public InheritanceNode.Builder forInheritance() { return new GroupNodeBuilder(); }
        @Override public NodeBuilder<?, ?> forKey(String key) { return no(); }
        @Override public PermissionNode.Builder forPermission() { return no(); }
        @Override public RegexPermissionNode.Builder forRegexPermission() { return no(); }
        @Override public PrefixNode.Builder forPrefix() { return no(); }
        @Override public SuffixNode.Builder forSuffix() { return no(); }
        @Override public MetaNode.Builder forMeta() { return no(); }
        @Override public WeightNode.Builder forWeight() { return no(); }
        @Override public DisplayNameNode.Builder forDisplayName() { return no(); }
    }
}
