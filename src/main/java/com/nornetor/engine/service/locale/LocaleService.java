package com.nornetor.engine.service.locale;

/**
 * A game service that shows text of its own and follows the game's locale.
 */
public interface LocaleService {
	void applyLocale(String localeID);
}
