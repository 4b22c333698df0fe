/*
 * The kinds a source reports; kAppleMusic shows as Kind in the library info.
 */
package ss.sources;

public enum SourceKind
{
    kAppleMusic
}
