/*
 * Model for a Baidu geocoder reply: an int status and a result holding a lat/lng location, a
 * sematic_description string, and the address split into province, city, district, street and
 * country.
 */
package com.landaren.jike.model.response;

public class GetBaiduAddressDetilResponse {
    public int status;
    public RUSULT result;

    public class RUSULT{
        public Location location;
        public String sematic_description;
        public AddressComponent addressComponent;

        public class Location{
            public double lat;
            public double lng;
        }

        public class AddressComponent{
            public String city;
            public String country;
            public String district;
            public String province;
            public String street;
        }
    }
}
