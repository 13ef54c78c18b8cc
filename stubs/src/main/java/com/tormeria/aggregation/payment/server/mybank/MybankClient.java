/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds open-API SDK interface MybankClient, which no
 * registry serves. Written from its callers in this project (addition/MybankAddition,
 * mybank/business/MybankProfitSharing, mybank/bo/MyBankSharingBO), called members only.
 */
package com.tormeria.aggregation.payment.server.mybank;

public interface MybankClient {

    /**
     * Sends one signed request to the bank and returns its checked answer.
     */
    <T extends MybankResponse> T execute(MybankRequest<T> request) throws MybankApiException;
}
