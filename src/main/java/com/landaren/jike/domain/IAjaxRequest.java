package com.landaren.jike.domain;

public interface IAjaxRequest {
}
