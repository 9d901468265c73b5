/*
 * Starts the Spring Boot application and enables annotation-driven scheduling, which the
 * five-minute alarm export job needs.
 */
package com.obroro.alarm.api;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableScheduling
@SpringBootApplication
public class JApplication {
	public static void main(String[] args) {
		SpringApplication.run(JApplication.class, args);
	}
}
