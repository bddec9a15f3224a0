package com.rentavio.dlc;

// A contact's round thumbnail; SelectUserAdapter only declares a field of this type
public class RoundImage {
}
