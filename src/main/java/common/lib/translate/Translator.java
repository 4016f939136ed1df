package common.lib.translate;

/**
 * Marks an interface whose methods TranslatorProxy answers from Android resources.
 */
public interface Translator {
}
