// Stand-in for Minecraft's client Screen (intermediary class_437); a server has none.
package net.minecraft;

public abstract class class_437 {
}
