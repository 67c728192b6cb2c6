/*
 * Key pair descriptor (name, alias, type) that Jackson reads and writes as snake_case JSON. Its
 * fields are final with no setters, so Jackson deserializes it through the nested builder.
 */
package com.jalrenor.cs.model;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonDeserialize(builder = CryptoKeyPairName.CryptoKeyPairNameBuilderImpl.class)
public class CryptoKeyPairName {
    private final String name;
    private final String alias;
    private final String type;

    /**
     * Jackson calls unprefixed methods such as name(...) on this builder and then build(); the
     * snake_case naming is repeated here so JSON keys match those methods.
     */
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    static final class CryptoKeyPairNameBuilderImpl extends CryptoKeyPairNameBuilder<CryptoKeyPairName, CryptoKeyPairNameBuilderImpl> {}
}
