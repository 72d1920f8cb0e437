// Stand-in for the MythicMobs plugin: the API entry point.
package net.elseland.xikage.MythicMobs.API;

public class MythicMobsAPI {
    private final IMobsAPI mobAPI = new IMobsAPI();

    public IMobsAPI getMobAPI() {
        return mobAPI;
    }
}
