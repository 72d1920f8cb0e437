// Stand-in for the MythicMobs plugin: thrown when spawning an unknown mob type.
package net.elseland.xikage.MythicMobs.API.Exceptions;

public class InvalidMobTypeException extends Exception {
    public InvalidMobTypeException(String message) {
        super(message);
    }
}
