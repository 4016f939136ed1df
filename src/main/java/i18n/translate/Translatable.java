package i18n.translate;

/**
 * Marks an interface whose methods Translator answers from a resource bundle.
 */
public interface Translatable {
}
