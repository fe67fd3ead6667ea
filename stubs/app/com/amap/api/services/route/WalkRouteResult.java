package com.amap.api.services.route;

// Part of the replacement of AMap's route service: the walk answer, which the app never asks for.

public class WalkRouteResult {
}
