package me.altatro.punishments;

/**
 * Declares no fields or methods and handles no command.
 */
public class TempBanCommand {
}
