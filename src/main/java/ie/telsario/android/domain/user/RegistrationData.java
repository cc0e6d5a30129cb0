package ie.telsario.android.domain.user;

/**
 * Mutable holder for registration input; the email and password are stored as given, with no
 * checks.
 */
public class RegistrationData {

	private String email;
	private String password;
	private boolean offersTicked;
	private boolean thirdPartyTicked;

	public RegistrationData(String mEmail, String password,
							boolean offersTicked, boolean thirdPartyTicked) {
		this.email = mEmail;
		this.password = password;
		this.offersTicked = offersTicked;
		this.thirdPartyTicked = thirdPartyTicked;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the offersTicked
	 */
	public boolean isOffersTicked() {return offersTicked;}

	/**
	 * @param offersTicked the offersTicked to set
	 */
	public void setOffersTicked(boolean offersTicked) {
		this.offersTicked = offersTicked;
	}

	/**
	 * @return the thirdPartyTicked
	 */
	public boolean isThirdPartyTicked() {
		return thirdPartyTicked;
	}

	/**
	 * @param thirdPartyTicked the thirdPartyTicked to set
	 */
	public void setThirdPartyTicked(boolean thirdPartyTicked) {
		this.thirdPartyTicked = thirdPartyTicked;
	}

	/**
	 * Encodes each flag as a digit string for an XML value: true gives "1", false gives "0".
	 */
	public String getOffersTickedXmlValue() { return offersTicked ? "1" : "0"; }
	public String getThirdPartyTickedXmlValue() { return thirdPartyTicked ? "1" : "0"; }
}
