/*
 * Topo file kinds that FileUtil derives from a file's extension.
 */
package ch.lanneto.android.types;

/**
 * The kinds of topo files; OTHER stands for any file that no viewer is known for.
 */
public enum FileType {

    PDF, GIF, JPG, OTHER;

}
