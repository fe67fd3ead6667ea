package com.amap.api.services.geocoder;

// Part of the replacement of AMap's geocoding service: the forward-geocoding answer, which the
// app never asks for.

public class GeocodeResult {
}
