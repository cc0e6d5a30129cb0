package ie.telsario.android.domain;

import java.io.Serializable;

/**
 * An immutable name/value pair. Two pairs are equal when both their names and their values are
 * equal, so pairs can be collected in hash based sets.
 */
public class NameValue<N, V> implements Serializable {

	private final N name;
	private final V value;

	public NameValue(N name, V value) {
		this.name = name;
		this.value = value;
	}

	public N getName() {
		return name;
	}

	public V getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		NameValue<?, ?> other = (NameValue<?, ?>) o;
		return (name == null ? other.name == null : name.equals(other.name))
				&& (value == null ? other.value == null : value.equals(other.value));
	}

	@Override
	public int hashCode() {
		int result = name != null ? name.hashCode() : 0;
		result = 31 * result + (value != null ? value.hashCode() : 0);
		return result;
	}
}
