// Stand-in helper for the permissions API: lets the stand-in service register itself with the provider.
package net.luckperms.api;

public final class StandInRegistrar {
    private StandInRegistrar() {
    }

    public static void register(LuckPerms api) {
        LuckPermsProvider.register(api);
    }
}
