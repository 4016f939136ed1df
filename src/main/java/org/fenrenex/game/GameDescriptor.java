package org.fenrenex.game;

import java.util.Set;

import org.fenrenex.util.SoftwareVersion;

/**
 * Static information about a game implementation.
 */
public class GameDescriptor {

	/** The name of the game. */
	private final String name;

	/** The version of the game. */
	private final SoftwareVersion version;

	/** The Java package implementing this game. */
	private final String javaPackage;

	/** A unique identifier for the game. */
	private final long id;
	
	/** The variants available for the game. */
	private final Set<GameVariant> variants;

	/**
	 * The variant set is stored as passed in, so the caller's later changes show through
	 * getVariants.
	 */
	public GameDescriptor(String name, String pkg, SoftwareVersion version, long id, Set<GameVariant> variants) {
		super();
		this.name = name;
		this.javaPackage = pkg;
		this.version = version;
		this.id = id;
		this.variants = variants;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getJavaPackage() {
		return javaPackage;
	}

	public Set<GameVariant> getVariants() {
		return variants;
	}

	/**
	 * The name is not included. Variants are separated by ";", so two variants give
	 * "variants=a;b]" and an empty set gives "variants=]". Their order follows the set's iteration
	 * order.
	 */
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder("GameDescriptor[");

		s.append("javapkg=");
		s.append(javaPackage);
		s.append(",version=");
		s.append(version);
		s.append(",id=");
		s.append(id);
		s.append(",variants=");

		boolean initial = true;

		for (GameVariant variant : variants) {
			if (initial)
				initial = false;
			else
				s.append(";");
			s.append(variant);
		}

		return s.append("]").toString();
	}

}
