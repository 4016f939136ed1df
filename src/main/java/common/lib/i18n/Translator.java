/*
 * Re-exports the translate package's translator marker under the i18n package by extending it.
 */
package common.lib.i18n;

public interface Translator extends common.lib.translate.Translator {
}
