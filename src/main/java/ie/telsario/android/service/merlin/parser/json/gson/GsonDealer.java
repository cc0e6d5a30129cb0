/*
 * Describes a dealer, with nested static holders for e-mail, location and up to two telephone
 * entries, each a plain set of fields with getters. All fields are boxed or object types, so any
 * key missing from the input is null rather than zero or false. Nested objects such as locality or
 * telephone2 may be null as well, so callers must check them before reaching into their fields.
 */
package ie.telsario.android.service.merlin.parser.json.gson;

public class GsonDealer {

    public static class Email{
        private String address;

        public String getAddress() {
            return address;
        }
    }

    public static class Locality{
        private String county;
        private String address;
        /**
         * Longitude and latitude are Double and may be null even when locality is present, so
         * check both before building a map position.
         */
        private Double longitude;
        private String town;
        private Double latitude;
        private String country;
        private String postcode;


        public String getCounty() {
            return county;
        }

        public String getAddress() {
            return address;
        }

        public Double getLongitude() {
            return longitude;
        }

        public String getTown() {
            return town;
        }

        public Double getLatitude() {
            return latitude;
        }

        public String getCountry() {
            return country;
        }

        public String getPostcode() {
            return postcode;
        }
    }

    /**
     * Telephone keeps a number split into prefix, std and number parts plus a type label; the
     * getters return the parts separately and never join them.
     */
    public static class Telephone{
        private String prefix;

        public String getPrefix() {
            return prefix;
        }

        public String getStd() {
            return std;
        }

        public String getNumber() {
            return number;
        }

        public String getType() {
            return type;
        }

        private String std;
        private String number;
        private String type;

    }

    private Telephone telephone1;
    private String id;
    private Telephone telephone2;
    private Email email;
    private String name;
    private Locality locality;
    private String url;
    private Boolean psl;
    private Boolean simi;
    /**
     * businessId is an Integer here while GsonAdvert keeps its businessId as a String, so one side
     * must be converted before comparing them.
     */
    private Integer businessId;

    public Telephone getTelephone1() {
        return telephone1;
    }

    public String getId() {
        return id;
    }

    public Telephone getTelephone2() {
        return telephone2;
    }

    public Email getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public Locality getLocality() {
        return locality;
    }

    public String getUrl() {
        return url;
    }

    public Boolean getPsl() {
        return psl;
    }

    public Boolean getSimi() {
        return simi;
    }

    public Integer getBusinessId() {
        return businessId;
    }

}
